/*
 * Holds one process-wide, mutable list of path strings in a static field.
 */
package app.filecleaner;

import java.util.ArrayList;

public class DeletedPathHolder {

    public static ArrayList<String> deletedPaths =new ArrayList<>();

}
