package backup.core.clone.filter;

import com.coloros.changeover.msg.FileMessage;
import com.coloros.changeover.msg.Message;
import com.coloros.changeover.processor.impl.CloneHelper;

import java.io.File;

/**
 * A filter in a session's FilterChain. This base one gives each received file the modify time
 * that the sender put in its "last_modify_time" extra (seconds), then passes the message on.
 */
public class Filter {
    private final int id;

    public Filter() {
        this(0);
    }

    public Filter(int id) {
        this.id = id;
    }

    public String getName() {
        // FilterChain.add(Filter) keys on this name, so filters with equal ids replace each other.
        return "Filter" + id;
    }

    public void process(FilterChain.Chain chain, Message message, CloneHelper clone) {
        if (message instanceof FileMessage && message.isSuccess()) {
            FileMessage fileMessage = (FileMessage) message;
            String seconds = fileMessage.getExtra("last_modify_time");
            if (seconds != null) {
                try {
                    // The extra is in seconds and File wants milliseconds: "1600" becomes 1600000.
                    new File(fileMessage.getPath()).setLastModified(Long.parseLong(seconds) * 1000L);
                } catch (NumberFormatException e) {
                    // a time that does not parse leaves the file's time as written
                }
            }
        }
        // Reached whether or not the time was set, so this filter never stops a message.
        chain.proceed(message, clone);
    }
}
