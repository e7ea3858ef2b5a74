package cn.com.broadlink.family.params;

/**
 * A family as the family list shows it.
 */
public class BLFamilyBaseInfo {

    private final BLFamilyInfo familyInfo;

    /**
     * The info is kept as given, and a() returns that same object.
     */
    public BLFamilyBaseInfo(BLFamilyInfo familyInfo) {
        this.familyInfo = familyInfo;
    }

    public BLFamilyInfo a() { return familyInfo; }
}
