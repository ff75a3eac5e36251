/*
 * Immutable value holder for five nullable session settings, with equality, hashing and text
 * formatting over all five fields.
 */
package sessions;

public final class SessionConfigs {
    private final Integer cacheDuration;
    private final Long cacheUpdatedTime;
    private final Boolean sessionEnabled;
    private final Double sessionSamplingRate;
    private final Integer sessionRestartTimeout;

    public SessionConfigs(Boolean sessionEnabled, Double sessionSamplingRate, Integer sessionRestartTimeout, Integer cacheDuration, Long cacheUpdatedTime) {
        super();
        this.sessionEnabled = sessionEnabled;
        this.sessionSamplingRate = sessionSamplingRate;
        this.sessionRestartTimeout = sessionRestartTimeout;
        this.cacheDuration = cacheDuration;
        this.cacheUpdatedTime = cacheUpdatedTime;
    }

    public final Integer getCacheDuration() {
        return this.cacheDuration;
    }

    public final Long getCacheUpdatedTime() {
        return this.cacheUpdatedTime;
    }

    public final Boolean getSessionEnabled() {
        return this.sessionEnabled;
    }

    public final Integer getSessionRestartTimeout() {
        return this.sessionRestartTimeout;
    }

    public final Double getSessionSamplingRate() {
        return this.sessionSamplingRate;
    }

    @Override
    public boolean equals(Object other) {
        // The five fields are compared in turn with the same helper; the first failing comparison
        // returns false.
        if(this == other) {
            return true;
        }
        if(!(other instanceof SessionConfigs)) {
            return false;
        }
        if(!ob.n_2.a(this.sessionEnabled, ((SessionConfigs)other).sessionEnabled)) {
            return false;
        }
        if(!ob.n_2.a(this.sessionSamplingRate, ((SessionConfigs)other).sessionSamplingRate)) {
            return false;
        }
        if(!ob.n_2.a(this.sessionRestartTimeout, ((SessionConfigs)other).sessionRestartTimeout)) {
            return false;
        }
        if(!ob.n_2.a(this.cacheDuration, ((SessionConfigs)other).cacheDuration)) {
            return false;
        }
        return ob.n_2.a(this.cacheUpdatedTime, ((SessionConfigs)other).cacheUpdatedTime);
    }

    @Override
    public int hashCode() {
        // A null field contributes 0. Each step multiplies the running hash by 31 (0x1F) and adds
        // the next field's hash; overflow wraps.
        int updatedTimeHash = 0;
        // Example: sessionEnabled true and all else null gives 1231, then 38161, 1182991 and
        // 36672721, and the method returns 1136854351.
        int enabledHash = this.sessionEnabled == null ? 0 : this.sessionEnabled.hashCode();
        int withSamplingRate = (this.sessionSamplingRate == null ? 0 : this.sessionSamplingRate.hashCode()) + enabledHash * 0x1F;
        int withRestartTimeout = (this.sessionRestartTimeout == null ? 0 : this.sessionRestartTimeout.hashCode()) + withSamplingRate * 0x1F;
        int withCacheDuration = (this.cacheDuration == null ? 0 : this.cacheDuration.hashCode()) + withRestartTimeout * 0x1F;
        if(this.cacheUpdatedTime != null) {
            updatedTimeHash = this.cacheUpdatedTime.hashCode();
        }
        return withCacheDuration * 0x1F + updatedTimeHash;
    }

    @Override
    public String toString() {
        // Nulls print as "null".
        return "SessionConfigs(sessionEnabled=" + this.sessionEnabled + ", sessionSamplingRate=" + this.sessionSamplingRate + ", sessionRestartTimeout=" + this.sessionRestartTimeout + ", cacheDuration=" + this.cacheDuration + ", cacheUpdatedTime=" + this.cacheUpdatedTime + ')';
    }
}
