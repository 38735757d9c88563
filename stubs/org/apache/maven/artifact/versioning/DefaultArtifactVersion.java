// Stand-in for Maven's DefaultArtifactVersion: a version string.
package org.apache.maven.artifact.versioning;

public class DefaultArtifactVersion implements ArtifactVersion {
    private final String version;

    public DefaultArtifactVersion(String version) { this.version = version; }

    @Override public int compareTo(ArtifactVersion o) { return version.compareTo(o.toString()); }
    @Override public boolean equals(Object o) { return o instanceof DefaultArtifactVersion v && v.version.equals(version); }
    @Override public int hashCode() { return version.hashCode(); }
    @Override public String toString() { return version; }
}
