/*
 * Forwards all calls to the implementation returned by TelephonyManagerFactory.createCompat(),
 * unless a different one is passed in.
 */
package com.oplus.backuprestore.compat.telephony

import telephony.TelephonyManagerFactory

class TelephonyManagerCompatProxy(compat: ITelephonyManagerCompat = TelephonyManagerFactory.createCompat()) :
    ITelephonyManagerCompat by compat
