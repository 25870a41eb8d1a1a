package backup.foundation.phoneclone.session;

import backup.core.clone.filter.Filter;
import backup.core.clone.filter.FilterChain;

import com.coloros.changeover.msg.CommandMessage;
import com.coloros.changeover.msg.Message;
import com.coloros.changeover.processor.impl.CloneHelper;

import common.base.transfer.version.VersionInfo;

/**
 * Keeps the paired phone's version: takes it from the version command (1000) that each side
 * sends when a session connects, and stores it in the CloneHelper. Every session's chain starts
 * with one.
 */
public class SessionFilter extends Filter {
    public static final String NAME = "SessionFilter";
    /** Command that carries the sender's VersionInfo.asString() in args[0]. */
    public static final int COMMAND_VERSION = 1000;

    /**
     * @param pairedVersion the paired phone's version when already known (e.g. from the QR
     *                      code), or null
     */
    public SessionFilter(CloneHelper clone, VersionInfo pairedVersion) {
        // A version known up front is stored at once, so it holds before the peer's version
        // command arrives.
        if (pairedVersion != null) {
            clone.setVersionInfo(pairedVersion);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void process(FilterChain.Chain chain, Message message, CloneHelper clone) {
        if (message instanceof CommandMessage
                && ((CommandMessage) message).getCommand() == COMMAND_VERSION) {
            String[] args = ((CommandMessage) message).getArgs();
            VersionInfo paired = new VersionInfo();
            // A missing argument, or text that parse rejects, leaves the version already stored in
            // place.
            if (args.length > 0 && paired.parse(args[0])) {
                clone.setVersionInfo(paired);
            }
        }
        // Every message goes on down the chain, the version command included.
        chain.proceed(message, clone);
    }
}
