package com.oplus.bootguide.newphone.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.coloros.changeover.msg.MessageFactory
import com.oplus.backuprestore.R
import com.oplus.bootguide.newphone.viewmodel.QuickSetupNewPhoneViewModel
import com.oplus.foundation.crypto.CryptoUtils
import com.oplus.phoneclone.utils.LogoUtils

/**
 * The new phone's first account page: the code the old phone's camera reads (the pin code,
 * sealed), which is also sent to the old phone to check what it reads against.
 */
class AccountQrCodeFragment : Fragment(R.layout.account_qr_code_fragment) {

    /**
     * The view model belongs to the activity, so this page shares the pinCode that initData made.
     */
    private val viewModel: QuickSetupNewPhoneViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val size = resources.getDimensionPixelSize(R.dimen.quick_setup_account_qr_code_size)
        view.findViewById<ImageView>(R.id.account_qr_code)
            .setImageBitmap(LogoUtils.createQrCode(CryptoUtils.encrypt(viewModel.pinCode), size))
        // This runs on every onViewCreated, so a recreated view sends 4004 again.
        viewModel.messageSender.send(MessageFactory.createCommandMessage(4004, viewModel.pinCode))
    }
}
