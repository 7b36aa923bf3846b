package zp.msm2000ble.pg.library.ble;

/**
 * A reader found by the BLE scan.
 */
public class Paired extends zp.msm2100nice.library.ble.Paired {
}
