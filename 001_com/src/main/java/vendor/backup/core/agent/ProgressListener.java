package vendor.backup.core.agent;

/**
 * Where one agent's data goes: the folder that AgentHelper.getTargetDirInfo picks for it.
 */
public class ProgressListener {
    /**
     * Null until the transport's getTargetDirInfo sets it.
     */
    public String path;

    @Override
    public String toString() {
        return "TargetDir[" + path + "]";
    }
}
