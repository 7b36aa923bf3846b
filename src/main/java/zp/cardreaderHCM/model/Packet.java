/*
 * Groups the per-kind packet objects for one reader reply into one mutable holder. Every slot
 * starts null and is filled only through its setter, so a reply carries just the kinds that were
 * set, and callers must null-check each getter. Setting a slot again replaces the earlier object
 * without touching the others.
 */
package zp.cardreaderHCM.model;

/**
 * 카드 리더 응답을 종류별 패킷으로 담는 컨테이너
 */
public class Packet {
	private CommonPacket commonPacket;
	private DetectedPacket dPacket;
	private ErrorPacket ePacket;
	private IccPacket iPacket;
	private MagneticPacket mPacket;
	private NegativePacket nPacket;
	private PositivePacket pPacket;
	private VersionPacket vPacket;
	
	public Packet() {
		
	}
	
	/**
	 * Appends each non-null slot's own text plus a blank-line separator, in the order common,
	 * positive, negative, magnetic, version, detected, error, ICC, which differs from field order;
	 * an ErrorPacket prints Object's default class-and-hash text since it has no override.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("== Packet ==\n");
		
		if (commonPacket != null)
			buffer.append(commonPacket.toString() + "\n");
		if (pPacket != null)
			buffer.append(pPacket.toString() + "\n");
		if (nPacket != null)
			buffer.append(nPacket.toString() + "\n");
		if (mPacket != null)
			buffer.append(mPacket.toString() + "\n");
		if (vPacket != null)
			buffer.append(vPacket.toString() + "\n");
		if (dPacket != null)
			buffer.append(dPacket.toString() + "\n");
		if (ePacket != null)
			buffer.append(ePacket.toString() + "\n");
		if (iPacket != null)
			buffer.append(iPacket.toString() + "\n");
		
		return buffer.toString();
	}

	public CommonPacket getCommonPacket() {
		return commonPacket;
	}

	public void setCommonPacket(CommonPacket commonPacket) {
		this.commonPacket = commonPacket;
	}

	public PositivePacket getPPacket() {
		return pPacket;
	}

	public void setPPacket(PositivePacket pPacket) {
		this.pPacket = pPacket;
	}

	public NegativePacket getNPacket() {
		return nPacket;
	}

	public void setNPacket(NegativePacket nPacket) {
		this.nPacket = nPacket;
	}

	public MagneticPacket getMPacket() {
		return mPacket;
	}

	public void setMPacket(MagneticPacket mPacket) {
		this.mPacket = mPacket;
	}

	public VersionPacket getVPacket() {
		return vPacket;
	}

	public void setVPacket(VersionPacket vPacket) {
		this.vPacket = vPacket;
	}

	public DetectedPacket getDPacket() {
		return dPacket;
	}

	public void setDPacket(DetectedPacket dPacket) {
		this.dPacket = dPacket;
	}
	
	public ErrorPacket getEPacket() {
		return ePacket;
	}
	
	public void setEPacket(ErrorPacket ePacket) {
		this.ePacket = ePacket;
	}

	public IccPacket getIPacket() {
		return iPacket;
	}

	public void setIPacket(IccPacket iPacket) {
		this.iPacket = iPacket;
	}
}
