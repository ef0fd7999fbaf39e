/*
 * Unchecked error carried through the fetch stream, holding a category, a numeric code, a message
 * and the underlying cause. The Throwable constructor classifies any failure, while the
 * three-argument one records a server-reported error with no cause.
 */
package tv.panda.dm.data.http.fetcher;

public class FetcherException extends RuntimeException {

    /**
     * CONTENT comes from a nonzero errno or null data, HTTP from Retrofit's HttpException for an
     * unsuccessful status, OTHER from anything else.
     */
    public enum ErrorType {
        CONTENT, HTTP, OTHER
    }

    private final ErrorType type;
    private final int code;
    private final String errorMessage;
    /**
     * Kept apart from Throwable's own cause, which is never set here, so read it through
     * getRootCause.
     */
    private final Throwable cause;

    public FetcherException(Throwable error) {
        // Copying an existing FetcherException keeps its type, code and root cause, so wrapping
        // twice does not nest.
        if (error instanceof FetcherException) {
            FetcherException exception = (FetcherException) error;
            type = exception.getType();
            code = exception.getCode();
            errorMessage = exception.errorMessage;
            cause = exception.getRootCause();
        } else if (error instanceof retrofit2.adapter.rxjava.HttpException) {
            retrofit2.adapter.rxjava.HttpException exception = (retrofit2.adapter.rxjava.HttpException) error;
            type = ErrorType.HTTP;
            code = exception.code();
            errorMessage = exception.message();
            cause = error;
        } else {
            type = ErrorType.OTHER;
            // -1 marks an error with no numeric code; the message here may be null.
            code = -1;
            errorMessage = error.getMessage();
            cause = error;
        }
    }

    public FetcherException(ErrorType type, int code, String errorMessage) {
        this.type = type;
        this.code = code;
        this.errorMessage = errorMessage;
        this.cause = null;
    }

    public ErrorType getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public Throwable getRootCause() {
        return cause;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Falls back to OTHER when null was passed as the type; a 404 HttpException prints as
        // "HTTP Exception! errorCode: 404, errorMessage: " followed by its message.
        if (type != null) {
            builder.append(type.name());
        } else {
            builder.append(ErrorType.OTHER.name());
        }
        builder.append(" Exception! errorCode: ")
                .append(this.code)
                .append(", errorMessage: ")
                .append(this.errorMessage);
        return builder.toString();
    }
}
