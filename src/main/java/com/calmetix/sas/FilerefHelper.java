package com.calmetix.sas;

import com.sas.iom.SAS.IBinaryStream;
import com.sas.iom.SAS.IFileInfo;
import com.sas.iom.SAS.IFileInfoHelper;
import com.sas.iom.SAS.IFileref;
import com.sas.iom.SAS.ITextStream;
import com.sas.iom.SAS.StreamOpenMode;
import com.sas.iom.SASIOMDefs.LongSeqHolder;
import com.sas.iom.SASIOMDefs.OctetSeqHolder;
import com.sas.iom.SASIOMDefs.StringSeqHolder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.omg.CORBA.StringHolder;

/**
 * Helper performs common File operations on SAS .filerefs
 */
public class FilerefHelper {

	/**
	 * Used to define the number of bytes in a buffer to read at once
	 */
	static final int BLOCK_SIZE = 65536;

	/**
	 * Copies a binary server-side file to a location on the SAS Client
	 * Machine
	 * 
	 * @param fileref IFileRef to pull binary data from
	 * @param dest absolute Client-Machine path describing where to write file
	 * @return boolean indicating whether the copy was completed successfully
	 */
	public static boolean copyBinaryFileFromServer(IFileref fileref, String dest) {
		
		//Ensure that the input path is valid
		if (!(fileref == null) && !(dest.length() == 0))
		{
			// This flag drives both the return value and whether the output file is deleted in the
			// finally block.
			boolean copyComplete = false;
			IBinaryStream sourceStream = null;
			FileOutputStream destStream = null;
			File fileToCopy = null;
			try
			{
				//Open a destination for the output file
				fileToCopy = new File(dest);
				if (!fileToCopy.exists())
				{
					fileToCopy.createNewFile();
				}
					
				//If the output file exists, start reading data from server
				if (fileToCopy.exists())
				{
					// Opening without append truncates an existing file, so earlier contents are
					// replaced rather than extended.
					destStream = new FileOutputStream(fileToCopy);
					if (!(destStream == null))
					{
						sourceStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
						if (!(sourceStream == null))
						{
							long bytesRead = 0;
							while (true)
							{
								//Read the next BLOCK_SIZE bytes from the server into the output file
								OctetSeqHolder dataFromServer = new OctetSeqHolder();
								sourceStream.Read(BLOCK_SIZE, dataFromServer);
								byte[] streamData = dataFromServer.value;
								// A block shorter than BLOCK_SIZE is taken as the end of the file.
								// For a 150000-byte file the reads return 65536, 65536 and 18928
								// bytes, and the loop stops after the third one. For an exact
								// multiple such as 131072, a final zero-length read ends the loop
								// instead.
								bytesRead = streamData.length;
								if (bytesRead != 0)
								{
									destStream.write(streamData);
									if (bytesRead < BLOCK_SIZE)
									{
										break;
									}
								}
								else
								{
									break;
								}
							}
							copyComplete = true;
						}
					} 
				}
			}
			catch (Exception e)
			{
				// The finally block still runs before this return, so streams are closed and the
				// partial file is removed.
				return false;
			}
			finally
			{
				try
				{
					//Close the file stream
					if (!(sourceStream == null))
					{
						sourceStream.Close();
					}
					if (!(destStream == null))
					{
						destStream.close();
					}
					// Only a copy that reached the end keeps its output file. Any exception or
					// null stream leaves copyComplete false, so the partly written file is
					// deleted.
					if (!copyComplete && !(fileToCopy == null))
					{
						fileToCopy.delete();
					}
				}
				catch (Exception e)
				{
					// A return from this finally block replaces any value already being returned,
					// including true after a completed copy.
					return false;
				}
			}	
			return copyComplete;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Copies a text server-side file to a location on the SAS Client
	 * Machine.  This function uses the specified line-breaks of the 
	 * server SAS file to enforce line breaks in the output file.
	 * 
	 * @param fileref IFileRef to pull text data from
	 * @param dest absolute Client-Machine path describing where to write file
	 * @param lineTruncationLength length at which lines read from the server are truncated
	 * @return boolean indicating whether the copy was completed successfully
	 */
	public static boolean copyTextFileFromServer(IFileref fileref, String dest, int lineTruncationLength) {
		
		final int LINES_TO_READ = 100;
		
		//Ensure that the input path is valid
		if (!(fileref == null) && !(dest.length() == 0))
		{
			boolean copyComplete = false;
			ITextStream sourceStream = null;
			BufferedWriter destStream = null;
			File fileToCopy = null;
			try
			{
				//Open a destination for the output file
				fileToCopy = new File(dest);
				if (!fileToCopy.exists())
				{
					fileToCopy.createNewFile();
				}

				//If the output file exists, start reading data from server
				if (fileToCopy.exists())
				{
					// FileWriter truncates an existing file and uses the client's default charset.
					destStream = new BufferedWriter(new FileWriter(fileToCopy));
					if (!(destStream == null))
					{
						sourceStream = fileref.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, lineTruncationLength);
						if (!(sourceStream == null))
						{						
							//Read a global set of input lines from the text file until entire file has been read
							int linesRead = 0;
							// Unlike the binary copy, a short batch does not end this loop. Only a
							// call that returns zero lines does.
							while (true)
							{
								LongSeqHolder numTruncated = new LongSeqHolder();
								StringSeqHolder inputLines = new StringSeqHolder();
								sourceStream.ReadLines(LINES_TO_READ, numTruncated, inputLines);
								String[] receivedLines = inputLines.value;
								linesRead = receivedLines.length;
								if (linesRead == 0)
								{
									//Upon reading 0 lines, break out of loop
									break;
								}
								else
								{
									//Write the received lines to the output file
									for (int i = 0; i < linesRead; i++)
									{
										destStream.write(receivedLines[i]);
										// Each line ends with the client's own line separator, so
										// the output has a trailing line break after the last
										// line.
										destStream.newLine();
									}
								}
							}
							copyComplete = true;
						}	
					}
				}
			}
			catch (Exception e)
			{
				return false;
			}
			finally
			{
				try
				{
					//Close the destination stream and the file stream
					if (!(sourceStream == null))
					{
						sourceStream.Close();
					}
					if (!(destStream == null))
					{
						destStream.close();
					}
					// Any failure before the loop finishes removes the incomplete output file.
					if (!copyComplete && !(fileToCopy == null))
					{
						fileToCopy.delete();
					}
				}
				catch (Exception e)
				{
					return false;
				}
			}
			return copyComplete;	
		}
		else
		{
			return false;
		}
	}

	/**
	 * Copies a text server-side file to a Java StringHolder
	 * 
	 * @param fileref IFileRef to pull text data from
	 * @param outBuffer Java String Holder to store file contents into
	 * @param lineTruncationLength length at which lines read from the server are truncated
	 * @return boolean indicating whether the copy was completed successfully
	 * @throws NullPointerException
	 */
	public static boolean copyTextFileToBuffer(IFileref fileref, StringHolder outBuffer, int lineTruncationLength) throws NullPointerException {
		
		//Determine the newline characters to append after each line
		final String NEWLINE = System.getProperty("line.separator");
		final int LINES_TO_READ = 100;
		
		//Ensure that the input parameters are defined
		if (!(fileref == null) && !(outBuffer == null))
		{
			ITextStream sourceStream = null;
			// Lines collect here first, so outBuffer keeps its previous value if reading fails
			// partway.
			StringBuffer outBufferTemp = new StringBuffer();
			try
			{
				sourceStream = fileref.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, lineTruncationLength);
				// If the stream is null, outBuffer is left untouched and the method still returns
				// true.
				if (!(sourceStream == null))
				{						
					//Read a global set of input lines from the text file until entire file has been read
					int linesRead = 0;
					while (true)
					{
						LongSeqHolder numTruncated = new LongSeqHolder();
						StringSeqHolder inputLines = new StringSeqHolder();
						sourceStream.ReadLines(LINES_TO_READ, numTruncated, inputLines);
						String[] receivedLines = inputLines.value;
						linesRead = receivedLines.length;
						if (linesRead == 0)
						{
							//Upon reading 0 lines, break out of loop
							break;
						}
						else
						{
							//Append the received lines to the temporary buffer
							for (int i = 0; i < linesRead; i++)
							{
								outBufferTemp.append(receivedLines[i]);
								// A separator follows every line, including the last one. An empty
								// file gives an empty string.
								outBufferTemp.append(NEWLINE);
							}
						}
					}
					//Write complete buffer to outBuffer StringHolder
					outBuffer.value = outBufferTemp.toString();
				}					
			}
			catch (Exception e)
			{
				return false;
			}
			finally
			{
				try
				{
					//Close the source stream
					if (!(sourceStream == null))
					{
						sourceStream.Close();
					}
				}
				catch (Exception e)
				{
					return false;
				}
			}
			return true;	
		}
		else
		{
			// Null arguments raise an exception here, while read failures return false.
			throw new NullPointerException();
		}
	}	
	
	/**
	 * Copies a binary file on the SAS Client Machine to a server-side
	 * fileref
	 * 
	 * @param sourcePath absolute Client-Machine path from where to read file
	 * @param destFileref IFileRef to write binary data to
	 * @return boolean indicating whether the copy was completed successfully
	 * @throws NullPointerException
	 */
	public static boolean copyBinaryFileToServer(String sourcePath, IFileref destFileref) throws NullPointerException {
		
		//Ensure that the input path is defined
		if (!(sourcePath == null) && !(destFileref == null))
		{
			IBinaryStream destStream = null;
			FileInputStream sourceStream = null;
			boolean copyComplete = false;
			try
			{
				sourceStream = new FileInputStream(sourcePath);
				destStream = destFileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);
				
				//Read BLOCK_SIZE bytes at a time from the input file into the output stream
				byte[] buffer = new byte[BLOCK_SIZE];
				while (true)
				{
					int bytesRead = sourceStream.read(buffer);
					// The loop ends at end of stream or at the first read shorter than BLOCK_SIZE.
					if (bytesRead == -1)
					{
						break;
					}
					else if (bytesRead == BLOCK_SIZE)
					{
						//Block read matched expected block size, write block to destStream
						destStream.Write(buffer);
					}
					else
					{
						//Fewer bytes than the typically block size were read, copy into exact buffer and stop
						byte[] partialBuffer = new byte[bytesRead];
						// Only the bytes from this read are sent. Writing the whole buffer would
						// also send the leftover bytes of the previous block. For a 70000-byte
						// file, 65536 bytes go out first, then a 4464-byte array.
						System.arraycopy(buffer, 0, partialBuffer, 0, bytesRead);
						destStream.Write(partialBuffer);
						break;
					}
				}
				// This is reached only when every write completed without an exception.
				copyComplete = true;
			}
			catch (Exception e)
			{
				return false;
			}
			finally
			{
				try
				{
					//Close the file stream
					if (!(destStream == null))
					{
						// The server stream is closed before the local file is closed.
						destStream.Close();
					}
					if (!(sourceStream == null))
					{
						sourceStream.close();
					}
				}
				catch (Exception e)
				{
					return false;
				}
			}	
			return copyComplete;
		}
		else
		{
			throw new NullPointerException();
		}
	}
	
	/**
	 * This fuction returns a long representing the size of the file
	 * specified by the input fileref.
	 * 
	 * @param fileref the fileref to return the file size for
	 * @return a long indicating the size of the file in bytes
	 */
	public static long getServerFilesize(IFileref fileref)
	{
		// The fileref is narrowed to IFileInfo to read its file size.
		IFileInfo fref = IFileInfoHelper.narrow(fileref);
		return fref.Filesize();
	}
	
	/**
	 * This function returns a boolean value indicating whether
	 * a particular fileref represents an existing file.
	 * 
	 * @param fileref the fileref to check
	 * @return a boolean indicating whether the fileref represents an existing file
	 */
	public static boolean doesFileExist(IFileref fileref)
	{
		IFileInfo fref = IFileInfoHelper.narrow(fileref);
		// Only a status of zero counts as an existing file. Any other status returns false.
		if (!(fref.StatusValue() == 0)) 
		{
			return false;
		}
		else
		{
			return true;
		}
	}

}
