// Stand-in for CameraX CaptureNode.In (library not served).
package capture;

import android.util.Size;
import camera.CaptureCallback;
import java.util.List;
import links.Link;
import media.ImmediateSurface;

public class CaptureInput {
    public final Size size;
    public final int inputFormat;
    public final List<Integer> outputFormats;
    public final boolean virtualCamera;
    public final Link requestEdge;
    public final Link errorEdge;
    public CaptureCallback primaryCallback;
    public CaptureCallback secondaryCallback;
    public ImmediateSurface surface;
    public ImmediateSurface secondarySurface;
    public ImmediateSurface extraSurface;

    public CaptureInput(Size size, int inputFormat, List<Integer> outputFormats, boolean virtualCamera, Link requestEdge, Link errorEdge) {
        this.size = size;
        this.inputFormat = inputFormat;
        this.outputFormats = outputFormats;
        this.virtualCamera = virtualCamera;
        this.requestEdge = requestEdge;
        this.errorEdge = errorEdge;
    }
}
