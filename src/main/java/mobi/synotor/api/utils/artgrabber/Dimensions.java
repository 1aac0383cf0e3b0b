package mobi.synotor.api.utils.artgrabber;

/** Size of an image in pixels */
public class Dimensions {
	public int width;
	public int height;
}
