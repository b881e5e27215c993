// Stand-in for Cloud Storage's OnProgressListener: handed a task snapshot as bytes arrive.
package unnamed;

public interface o42 {
    void onProgress(Object snapshot);
}
