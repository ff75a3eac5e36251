/*
 * Builds a new SettingsCache around the stored data store on each call to c.
 */
package sessions;

final class DataStoreFactory extends ob.o_2 implements nb.a_2 {
    final w1.k_2 dataStore;

    DataStoreFactory(w1.k_2 dataStore) {
        super(0);
        this.dataStore = dataStore;
    }

    @Override  // nb.a_2
    public final SettingsCache c() {
        return new SettingsCache(this.dataStore);
    }
}
