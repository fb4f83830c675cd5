package ui;

// Constructed by the screen; it holds nothing yet.
public class ScreenHelper {
}
