package Centurion.fm;

/**
 * The second file backend (storageType 1), for a phone maker's own file API. Here it works through
 * the same JSR-75 calls as FileSystem, which it inherits, and differs only in its name.
 */
public final class ExternalFiles extends FileSystem
{

/**
 * Static, so this hides FileSystem.apiName rather than overriding it; call it through the class
 * name.
 */
public static String apiName()
{
 return "Phone file API";
}

}
