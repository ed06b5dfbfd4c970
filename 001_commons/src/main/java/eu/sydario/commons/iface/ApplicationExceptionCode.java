package eu.sydario.commons.iface;

import java.io.Serializable;

/**
 * Serializable, so implementations must hold only serializable state.
 */
public interface ApplicationExceptionCode extends Serializable {

    /**
     * Returns the error code.
     * @return exception code
     */
    int getCode();

}
