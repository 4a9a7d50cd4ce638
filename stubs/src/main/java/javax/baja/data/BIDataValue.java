// Stand-in for the Niagara host API (javax.baja.data.BIDataValue): marks simples usable as facet values.
package javax.baja.data;

public interface BIDataValue
{
}
