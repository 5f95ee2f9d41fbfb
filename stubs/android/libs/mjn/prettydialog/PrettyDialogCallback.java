package libs.mjn.prettydialog;

/**
 * Stand-in for the PrettyDialog library, which no registry here serves: runs when a button is
 * tapped.
 */
public interface PrettyDialogCallback {

    void onClick();
}
