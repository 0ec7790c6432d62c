/*
 * Stand-in for the Environment2 storage library: thrown when there is no secondary storage.
 */
package Environment2;

public class NoSecondaryStorageException extends Exception {

	public NoSecondaryStorageException() {
		super("No secondary external storage");
	}
}
