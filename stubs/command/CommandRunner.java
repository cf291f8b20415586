// Stand-in for the shell-command runner command.CommandRunner, which takes its command as an
// encoded string. The stand-in decodes nothing and runs nothing: it returns null, which callers
// treat as "no output".
package command;

public class CommandRunner {
    private CommandRunner() {
    }

    public static String run(String encodedCommand, String[] envp, long timeoutMillis) {
        return null;
    }
}
