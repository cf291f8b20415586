/*
 * Keeps one process-wide map from an item's type to the most recently added item of that type,
 * reached through a lazily created singleton, and stores only types 2, 3 and 4.
 */
package file.image;

import com.vivo.xspace.filecheck.data.FileEntity;

import java.util.HashMap;

public class FileEntityCache {
    private static FileEntityCache instance;
    private HashMap<Integer, FileEntity.ItemEntity> entityMap = new HashMap<>();

    public static FileEntityCache getInstance() {
        if (instance == null) {
            synchronized (FileEntityCache.class) {
                if (instance == null) {
                    instance = new FileEntityCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live map field itself, so callers see later additions and their own changes
     * reach every other caller.
     */
    public HashMap<Integer, FileEntity.ItemEntity> getEntityMap() {
        return entityMap;
    }

    /**
     * Each accepted type has a single slot, so a second item of type 3 replaces the first, and an
     * item of any other type is ignored.
     */
    public void addEntity(FileEntity.ItemEntity entity) {
        if (entity.type == 2) {
            entityMap.put(2, entity);
        } else if (entity.type == 3) {
            entityMap.put(3, entity);
        } else if (entity.type == 4) {
            entityMap.put(4, entity);
        }
    }
}
