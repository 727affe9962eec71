/*
 * Empty singleton created when RegistryHolder is first loaded and returned by its getInstance.
 */
package tv.accedo.nbcu.config;

public final class Registry {

    private Registry() {}

    public static final class RegistryHolder {
        private static final Registry INSTANCE = new Registry();

        public static Registry getInstance() {
            return INSTANCE;
        }
    }
}
