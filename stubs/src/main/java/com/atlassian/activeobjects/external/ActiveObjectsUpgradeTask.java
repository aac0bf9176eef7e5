// Stand-in for the host's ActiveObjects upgrade task type; the stand-in runs the tasks named in atlassian-plugin.xml.
package com.atlassian.activeobjects.external;

public interface ActiveObjectsUpgradeTask {
    ModelVersion getModelVersion();

    void upgrade(ModelVersion currentVersion, ActiveObjects ao);
}
