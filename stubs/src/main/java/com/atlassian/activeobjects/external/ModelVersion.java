// Stand-in for the host's ActiveObjects model version: a number kept as text.
package com.atlassian.activeobjects.external;

public final class ModelVersion {
    private final String value;

    private ModelVersion(String value) {
        this.value = value;
    }

    public static ModelVersion valueOf(String value) {
        return new ModelVersion(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
