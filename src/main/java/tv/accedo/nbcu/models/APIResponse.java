/*
 * Parsed from JSON through @Key fields. "result" maps to ResultType through the "success" and
 * "error" values, and "error" holds an object with a message. toString adds the message only when
 * an error object exists, for example result=Error, error='bad token'.
 */
package tv.accedo.nbcu.models;

import com.google.api.client.util.Key;
import com.google.api.client.util.Value;

/**
 * Base of the API replies: every reply carries a result and, when it failed, an error.
 */
public class APIResponse {

    @Key
    private ResultType result;

    @Key
    private Error error;

    public ResultType getResult() {
        return result;
    }

    public Error getError() {
        return error;
    }

    public static enum ResultType {

        @Value("success")
        Success,
        @Value("error")
        Error
    }

    public static class Error {

        @Key
        private String message;

        public String getMessage() {
            return message;
        }
    }

    @Override
    public String toString() {
        return "result=" + result + (error != null ? ", error='" + error.message + '\'' : "");
    }
}
