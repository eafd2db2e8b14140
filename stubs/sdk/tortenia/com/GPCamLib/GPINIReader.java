/*
 * Stand-in for the camera vendor's SDK class GPINIReader (tortenia.com.GPCamLib), which is not
 * published: the app only creates one, so it holds nothing.
 */
package tortenia.com.GPCamLib;

public class GPINIReader {
    public GPINIReader() {
    }
}
