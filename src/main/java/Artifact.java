/**
 * An artifact of /bin/artifact.txt. source[0]: 3 found in a chest, 4 from the story (source[1],
 * when given, the role that has it), any other bought for price.
 */
public final class Artifact
{
    short id;
    String name;
    String imagePath;
    short[] source;
    byte bonusType;
    int price;
    boolean owned;
    // the role it is on, 0 none
    short ownerId;
    String description;

    public final void describe(TextBox box)
    {
        box.setText(description, "|", 3618615);
    }
}
