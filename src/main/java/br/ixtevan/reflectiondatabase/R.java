package br.ixtevan.reflectiondatabase;

/**
 * @purpose: Class for referencing resource
 * @Notes: Strings
 */
public final class R {

    private R() {
        /*Class not initialized*/
    }
    public static final class string {

        private string() {
         /*Class not initialized*/
        }
        public static final int app_name = 2131755041;
    }
}
