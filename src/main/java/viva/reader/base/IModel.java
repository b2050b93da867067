/*
 * Contract for models that can cancel their pending network work.
 */
package viva.reader.base;

public interface IModel {
    void clearNetWork();
}
