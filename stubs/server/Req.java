// Stands in for the app's HTTP backend: one parsed request (form fields of a multipart, url-encoded
// or query request) as the backend stand-in's handlers read it.
package server;

import java.util.Map;

public final class Req {

    /** Form fields by name; a field sent twice keeps the last value. */
    public final Map<String, String> params;
    /** "http://<host the client used>/", so that URLs handed out (pictures, downloads) reach this server. */
    public final String base;

    Req(Map<String, String> params, String base) {
        this.params = params;
        this.base = base;
    }

    /** The field trimmed, "" when it is absent. */
    public String s(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** The field as a whole number, def when it is absent or not a number ("12.0" reads 12). */
    public int i(String name, int def) {
        double d = State.num(s(name), Double.NaN);
        return Double.isNaN(d) ? def : (int) d;
    }

    /** The field as a number, def when it is absent or not a number. */
    public double d(String name, double def) {
        return State.num(s(name), def);
    }
}
