package com.valretro.pdaunity.activity.scanner;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 相机扫码页面
 * Started by IntentIntegrator with the formats, beep, camera and prompt the caller set; the scan
 * result comes back to the caller through IntentIntegrator.parseActivityResult.
 */
public class CaptureBarcodeActivity extends CaptureActivity {
}
