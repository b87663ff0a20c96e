// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.entity.validate;

/**
 * The level of a validation message; an error stops the operation.
 */
public enum ErrorLevel {
    Error, Warning
}
