package tv.guojiang.core.network.exception;

/**
 * The server could not be reached or gave no readable reply.
 */
public class NetworkException extends Exception {

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
