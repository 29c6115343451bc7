package to_do_o.core.settings;

public final class SettingsStoreSingleton {

    private static SettingsStore instance;
  
    /**
     * Returns an instance of this settingsStore Singleton.
     *  
     * @return this settingsStore Singleton
     */
    public synchronized static SettingsStore getInstance() {
        // Synchronized so concurrent first calls create one store; it is always the SWT variant.
        if (instance == null) {
            instance = new SWTSettingsStore();
        }
        return instance;
    }
}
