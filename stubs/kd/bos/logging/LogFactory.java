// Stand-in for the host platform's log factory: hands each call on to log4j-api.
package kd.bos.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        Logger logger = LogManager.getLogger(clazz);
        return logger::error;
    }
}
