/*
 * Holds one SAS dataset's descriptive attributes and column definitions as a snapshot. The caller
 * supplies label, type, timestamps and logical record count, and the constructor fetches the
 * column-definition fields from an open IDataSet with one GetColumnDefs call, retrying once with
 * FMTERR set to NOFMTERR if that call fails. After construction the dataset is not touched again,
 * so the caller may close it. An uppercase name set built from the column names gives
 * case-insensitive column lookup.
 */
package com.calmetix.sas;

import com.sas.iom.SAS.IDataSet;
import com.sas.iom.SAS.IOptionService;
import com.sas.iom.SAS.IOptionServicePackage.DataTypeSeqHolder;
import com.sas.iom.SAS.IOptionServicePackage.GetErrorSeqHolder;
import com.sas.iom.SAS.IOptionServicePackage.SetErrorSeqHolder;
import com.sas.iom.SAS.IWorkspace;
import com.sas.iom.SASIOMDefs.BooleanSeqHolder;
import com.sas.iom.SASIOMDefs.GenericError;
import com.sas.iom.SASIOMDefs.LongSeqHolder;
import com.sas.iom.SASIOMDefs.OctetSeqHolder;
import com.sas.iom.SASIOMDefs.ShortSeqHolder;
import com.sas.iom.SASIOMDefs.StringSeqHolder;

import java.util.Date;
import java.util.HashMap;

import org.omg.CORBA.IntHolder;

public class DatasetMetadata
{
	/**
	 * Positions in the boolean mask passed to GetColumnDefs; NUMINDICES is the mask length, one
	 * past the last position.
	 */
	public static final int DATASETCOLUMNDEF_NAME			= 0;
	public static final int DATASETCOLUMNDEF_TYPE			= 1;
	public static final int DATASETCOLUMNDEF_LENGTH			= 2;
	public static final int DATASETCOLUMNDEF_LABEL			= 3;
	public static final int DATASETCOLUMNDEF_FMTNAME		= 4;
	public static final int DATASETCOLUMNDEF_FMTWIDTH		= 5;
	public static final int DATASETCOLUMNDEF_FMTDECIMAL		= 6;
	public static final int DATASETCOLUMNDEF_FMTLENGTH		= 7;
	public static final int DATASETCOLUMNDEF_INFMTNAME		= 8;
	public static final int DATASETCOLUMNDEF_INFMTWIDTH		= 9;
	public static final int DATASETCOLUMNDEF_INFMTDECIMAL	= 10;
	public static final int DATASETCOLUMNDEF_SORTEDBY		= 11;
	public static final int DATASETCOLUMNDEF_NUMINDICES		= 12;
	
	private String m_Label = "";
	private String m_DSType = "";
	private Date m_Created;
	private Date m_Modified;
	
	/**
	 * Logical record count as reported when the dataset was opened; it is not recomputed here.
	 */
	private int m_RecCount;
	
	/**
	 * Count as reported by the server; the name map below is built from m_ColumnNames.length
	 * instead.
	 */
	private int m_ColumnCount;
	/**
	 * The getters return these arrays themselves, so a change one caller makes is seen by every
	 * other caller.
	 */
	private String[] m_ColumnNames;
	private int[] m_ColumnTypes;
	private int[] m_ColumnLengths;
	private String[] m_ColumnDescs;
	private String[] m_FormatNames;
	private short[] m_FormatWidths;
	private short[] m_FormatDecimals;
	private short[] m_FormatLengths;
	private String[] m_InformatNames;
	private short[] m_InformatWidths;
	private short[] m_InformatDecimals;
	private byte[] m_SortedBy;
	
	/**
	 * Uppercased column name mapped to itself; only the keys are consulted, by hasColumnName.
	 */
	private HashMap m_ColumnNameMap;
	
	public DatasetMetadata(IWorkspace workspace, IDataSet dataset,
		String label, String dstype, Date created, Date modified,
		int logRecCount) throws GenericError
	{
		m_Label = label;
		m_DSType = dstype;
		m_Created = created;
		m_Modified = modified;
		
		m_RecCount = logRecCount;
		
		boolean[] fim = new boolean[DATASETCOLUMNDEF_NUMINDICES];
		IntHolder outColCount = new IntHolder();
		StringSeqHolder outColNames = new StringSeqHolder();
		LongSeqHolder outColTypes = new LongSeqHolder();
		LongSeqHolder outColLengths = new LongSeqHolder();
		StringSeqHolder outColDescs = new StringSeqHolder();
		StringSeqHolder outFmtNames = new StringSeqHolder();
		ShortSeqHolder outFmtWidths = new ShortSeqHolder();
		ShortSeqHolder outFmtDecimals = new ShortSeqHolder();
		ShortSeqHolder outFmtLengths = new ShortSeqHolder();
		StringSeqHolder outInfmtNames = new StringSeqHolder();
		ShortSeqHolder outInfmtWidths = new ShortSeqHolder();
		ShortSeqHolder outInfmtDecimals = new ShortSeqHolder();
		OctetSeqHolder outSortedBy = new OctetSeqHolder();
		
		// Every slot of the length-12 mask is set before any call, and both GetColumnDefs calls
		// below reuse it.
		for(int i = 0; i < DATASETCOLUMNDEF_NUMINDICES; i++) fim[i] = true;
		
		try
		{
			dataset.GetColumnDefs(fim, outColCount, outColNames, outColTypes,
				outColLengths, outColDescs, outFmtNames, outFmtWidths,
				outFmtDecimals, outFmtLengths, outInfmtNames, outInfmtWidths,
				outInfmtDecimals, outSortedBy);
		}
		catch(Exception ex)
		{
			// Any exception from the first call is discarded here and the call is repeated once
			// under NOFMTERR.
			IOptionService optsvc =
				workspace.Utilities().OptionService();
			
			String[] optNames = new String[1];
			optNames[0] = "FMTERR";
			
			DataTypeSeqHolder optTypes = new DataTypeSeqHolder();
			BooleanSeqHolder isPortable = new BooleanSeqHolder();
			BooleanSeqHolder isStartupOnly = new BooleanSeqHolder();
			StringSeqHolder optValues = new StringSeqHolder();
			LongSeqHolder errIndices = new LongSeqHolder();
			GetErrorSeqHolder getErrCodes = new GetErrorSeqHolder();
			SetErrorSeqHolder setErrCodes = new SetErrorSeqHolder();
			StringSeqHolder errMsgs = new StringSeqHolder();
			
			String[] oldValues = new String[1];
			try
			{
				// Save the current FMTERR value for restoring; a read failure leaves oldValues[0]
				// null and is ignored.
				optsvc.GetOptions(optNames, optTypes, isPortable,
					isStartupOnly, optValues, errIndices, getErrCodes,
					errMsgs);
				
				oldValues[0] = optValues.value[0];
			}
			catch(GenericError e) {}
			
			String[] newOptValue = new String[1];
			newOptValue[0] = "NOFMTERR";
			try
			{
				// No catch here: a GenericError from switching the option or from the second
				// GetColumnDefs leaves the constructor after the finally block runs, and a failed
				// switch means the retry never happens.
				optsvc.SetOptions(optNames, newOptValue, errIndices,
					setErrCodes, errMsgs);
				
				dataset.GetColumnDefs(fim, outColCount, outColNames, outColTypes,
					outColLengths, outColDescs, outFmtNames, outFmtWidths,
					outFmtDecimals, outFmtLengths, outInfmtNames, outInfmtWidths,
					outInfmtDecimals, outSortedBy);
			}
			finally
			{
				// Restore only when the earlier read produced a value; a restore failure is
				// swallowed so it never hides an error from the retry.
				if(oldValues[0] != null)
				{
					try
					{
						optsvc.SetOptions(optNames, oldValues, errIndices,
							setErrCodes, errMsgs);
					}
					catch(GenericError e) {}
				}
			}
		}
		
		// The holders carry the results out of the CORBA call; CORBA long sequences arrive as int
		// arrays, which is why types and lengths are stored as int[].
		m_ColumnCount = outColCount.value;
		m_ColumnNames = outColNames.value;
		m_ColumnTypes = outColTypes.value;
		m_ColumnLengths = outColLengths.value;
		m_ColumnDescs = outColDescs.value;
		m_FormatNames = outFmtNames.value;
		m_FormatWidths = outFmtWidths.value;
		m_FormatDecimals = outFmtDecimals.value;
		m_FormatLengths = outFmtLengths.value;
		m_InformatNames = outInfmtNames.value;
		m_InformatWidths = outInfmtWidths.value;
		m_InformatDecimals = outInfmtDecimals.value;
		m_SortedBy = outSortedBy.value;
		
		m_ColumnNameMap = new HashMap();
		
		// Names that differ only in case collapse into one key; a null name would make toUpperCase
		// throw NullPointerException.
		for(int i = 0; i < m_ColumnNames.length; i++)
		{
			String ucColName = m_ColumnNames[i].toUpperCase();
			
			m_ColumnNameMap.put(ucColName, ucColName);
		}
	}
	
	public int getColumnCount()
	{
		return m_ColumnCount;
	}
	
	public String[] getColumnNames()
	{
		return m_ColumnNames;
	}
	
	/**
	 * A column stored as "Age" is kept under key "AGE", so hasColumnName("age") uppercases to
	 * "AGE" and returns true; a null colName throws NullPointerException.
	 */
	public boolean hasColumnName(String colName)
	{
		return m_ColumnNameMap.containsKey(colName.toUpperCase());
	}
	
	public int[] getColumnTypes()
	{
		return m_ColumnTypes;
	}
	
	public int[] getColumnLengths()
	{
		return m_ColumnLengths;
	}
	
	public String[] getColumnDescs()
	{
		return m_ColumnDescs;
	}
	
	public String[] getFormatNames()
	{
		return m_FormatNames;
	}
	
	public short[] getFormatWidths()
	{
		return m_FormatWidths;
	}
	
	public short[] getFormatDecimals()
	{
		return m_FormatDecimals;
	}
	
	public short[] getFormatLengths()
	{
		return m_FormatLengths;
	}
	
	public String[] getInformatNames()
	{
		return m_InformatNames;
	}
	
	public short[] getInformatWidths()
	{
		return m_InformatWidths;
	}
	
	public short[] getInformatDecimals()
	{
		return m_InformatDecimals;
	}
	
	public byte[] getSortedBy()
	{
		return m_SortedBy;
	}
	
	public String getLabel()
	{
		return m_Label;
	}
	
	public String getDataSetType()
	{
		return m_DSType;
	}
	
	public Date getCreated()
	{
		return m_Created;
	}
	
	public Date getModified()
	{
		return m_Modified;
	}
	
	/**
	 * Value passed in at construction; it is not refreshed if the dataset later changes.
	 */
	public int getRecordCount()
	{
		return m_RecCount;
	}
}
