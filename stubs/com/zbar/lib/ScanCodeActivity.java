/*
 * Stand-in for the ZBar scanner screen that reads a card's code (com.zbar.lib), a camera device that
 * can't be had here: the same typed-code screen as CaptureActivity.
 */
package com.zbar.lib;

public class ScanCodeActivity extends CaptureActivity {
}
