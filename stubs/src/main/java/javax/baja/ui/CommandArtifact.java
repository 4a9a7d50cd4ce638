// Stand-in for the Niagara host API (javax.baja.ui.CommandArtifact): what a command leaves behind (the code returns null).
package javax.baja.ui;

public interface CommandArtifact
{
}
