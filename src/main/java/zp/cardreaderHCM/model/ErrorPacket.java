/*
 * Empty marker type with no fields; its toString is Object's default.
 */
package zp.cardreaderHCM.model;

public class ErrorPacket {
	
}
