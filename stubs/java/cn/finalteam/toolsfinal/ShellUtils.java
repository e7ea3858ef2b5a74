/*
 * Stand-in for ToolsFinal's ShellUtils (cn.finalteam.toolsfinal, not served by any registry).
 * The app only imports the class; none of its members are called.
 */
package cn.finalteam.toolsfinal;

public class ShellUtils {

    private ShellUtils() {
    }
}
