package retrofit;

/**
 * The SDK's Retrofit error, handed to LanravoCallback.failure. It is built from the RetrofitError
 * Retrofit reported and keeps its message, URL, response, kind, success type and cause.
 */
public class LanravoError extends RetrofitError {

    public LanravoError(RetrofitError error) {
        super(error.getMessage(), error.getUrl(), error.getResponse(), null, error.getSuccessType(),
                error.getKind(), error.getCause());
    }
}
