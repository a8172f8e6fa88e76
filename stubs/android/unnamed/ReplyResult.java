// Stand-in for the Flutter engine's reply: keeps what the handler answered, for the Dart side.
package unnamed;

public final class ReplyResult implements PlatformResult {
    public boolean answered;
    public Object reply;
    public String errorCode;
    public String errorMessage;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
        // A second answer overwrites the first here, unlike Flutter, which throws
        // IllegalStateException when a reply has already been submitted.
        answered = true;
        reply = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answered = true;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void notImplemented() {
        answered = true;
        notImplemented = true;
    }
}
