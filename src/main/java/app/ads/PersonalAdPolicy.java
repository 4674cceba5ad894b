/*
 * Holds one immutable flag for ad personalization. Two policies are equal exactly when their flags
 * match.
 */
package app.ads;

public final class PersonalAdPolicy {
    public final boolean personalizationEnabled;

    public PersonalAdPolicy(boolean personalizationEnabled) {
        this.personalizationEnabled = personalizationEnabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PersonalAdPolicy)) {
            return false;
        }
        PersonalAdPolicy personalAdPolicy = (PersonalAdPolicy) obj;
        return this.personalizationEnabled == personalAdPolicy.personalizationEnabled;
    }

    @Override
    public final int hashCode() {
        // Hashes the same as the boxed Boolean, 1231 for true and 1237 for false, so it agrees
        // with equals.
        return Boolean.hashCode(this.personalizationEnabled);
    }

    @Override
    public final String toString() {
        return "MediationPersonalAdPolicy(personalizationEnabled=" + this.personalizationEnabled + ")";
    }
}
