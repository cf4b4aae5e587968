// Stand-in for iText 5's com.itextpdf.text.log.Level (iText is not used): the type that logging.Logger2 takes.
package com.itextpdf.text.log;

/**
 * A log level. The project's loggers only take it as a parameter and name no level.
 */
public enum Level {
}
