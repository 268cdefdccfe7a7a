package com.galvoria.client.ui.activities;

/** The scan screen opened from the drawer: a scan may belong to any task of the driver's. */
public class DrawerScanActivity extends ScanActivity {
}
