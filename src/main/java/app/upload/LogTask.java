/*
 * Defers a log report by holding a tag and a message and passing them to LogReporter when run.
 */
package app.upload;

public class LogTask implements Task {
    private String tag;

    private String message;

    public LogTask(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    @Override
    public void run() {
        LogReporter.report(tag, message);
    }
}
