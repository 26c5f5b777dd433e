// Stand-in of the host platform: a field or entry of a form, known by its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
