package ekt.moveus.comwifi.utils;

public class WebViewUtils {

    /**
     * Builds a "javascript:" URL that calls window.device.&lt;prop&gt;(arg) once it is available,
     * retrying every 50 ms with setTimeout until then.
     *
     * @param method name of the generated JavaScript function
     * @param prop name of the method on window.device to invoke
     * @param arg argument expression passed to the call
     * @return the javascript: URL to load
     */
    public static String generateLazyJavascriptMethod(String method, String prop, String arg){
        String device = "window.device." + prop;
        String returnCall = "return window.device." + prop;
        // arg is spliced in verbatim, so it must already be a JavaScript expression.
        String args = "(" + arg + ");";
        // The function reschedules itself by name with no retry limit, so it polls until the
        // bridge method exists.
        String lazyLoop = "setTimeout(_" + method +",50);";

        // Example: method "init", prop "ready", arg "1" gives javascript:(function _init(){if
        // (window.device && window.device.ready) {return
        // window.device.ready(1);}setTimeout(_init,50); })(); where the return skips the retry.
        return "javascript:(function _" + method +"(){"
                + "if (window.device && " + device + ") {"
                        + returnCall + args
                + "}"
                + lazyLoop
                + " })();";
    }

    /**
     * Same as {@link #generateLazyJavascriptMethod(String, String, String)}, but passes the
     * argument as a single-quoted string, escaped with {@link #escapeQuoted(String)}.
     */
    public static String generateLazyJavascriptMethodQuoted(String method, String prop, String arg){
        String device = "window.device." + prop;
        String returnCall = "return window.device." + prop;
        String args = "('" + escapeQuoted(arg) + "');";
        String lazyLoop = "setTimeout(_" + method + ",50);";

        return "javascript:(function _" + method +"(){"
                + "if (window.device && " + device + ") {"
                + returnCall + args
                + "}"
                + lazyLoop
                + " })();";
    }

    /**
     * Escapes a value for a single-quoted JavaScript string: backslashes, quotes and line breaks.
     */
    public static String escapeQuoted(String arg){
        // Backslashes are escaped first so the escapes added later aren't doubled. U+2028 and
        // U+2029 end lines in JavaScript source, and a null arg becomes the text "null".
        return String.valueOf(arg).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                .replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
