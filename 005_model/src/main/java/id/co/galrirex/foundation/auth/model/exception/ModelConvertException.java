package id.co.galrirex.foundation.auth.model.exception;

/**
 * Use on your code if you need implementation of convert method
 *
 */
public class ModelConvertException extends Exception {

    public ModelConvertException(String message) {
        super(message);
    }

    /**
     * Default message tells callers to check their convert method implementation.
     */
    public ModelConvertException () {
        super("[Error] Model Converter Exception, check your convert method implementation!");
    }

}
