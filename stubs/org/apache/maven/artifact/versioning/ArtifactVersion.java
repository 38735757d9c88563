// Stand-in for Maven's ArtifactVersion, the type of a mod's version in FML.
package org.apache.maven.artifact.versioning;

public interface ArtifactVersion extends Comparable<ArtifactVersion> {
}
