package quabedor.flippad.activity.pdf;

/**
 * Declares no members, so it carries no state or behaviour of its own.
 */
public class GalleryActivity {
}
