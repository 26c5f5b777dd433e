// Stand-in of the host platform: the answer to a confirm.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
