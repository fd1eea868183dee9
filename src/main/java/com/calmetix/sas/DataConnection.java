/*
 * Gives SQL and dataset-metadata access over one SAS IOM workspace: the constructor gets the
 * workspace's data service and builds an MVAConnection on it, and every query and update statement
 * is created from that connection. A failed query is retried once with the FMTERR option switched
 * to NOFMTERR, then the earlier value is put back. Metadata is read by opening a dataset through a
 * libref, passing the open dataset to DatasetMetadata, and closing it afterwards. The workspace is
 * kept for its option service and is handed on to DatasetMetadata for the same retry.
 */
package com.calmetix.sas;

import com.sas.iom.SAS.IDataService;
import com.sas.iom.SAS.IDataSet;
import com.sas.iom.SAS.ILibref;
import com.sas.iom.SAS.ILibrefPackage.NoMember;
import com.sas.iom.SAS.IOptionService;
import com.sas.iom.SAS.IOptionServicePackage.DataTypeSeqHolder;
import com.sas.iom.SAS.IOptionServicePackage.GetErrorSeqHolder;
import com.sas.iom.SAS.IOptionServicePackage.SetErrorSeqHolder;
import com.sas.iom.SAS.IWorkspace;
import com.sas.iom.SAS.InvalidPassword;
import com.sas.iom.SASIOMDefs.BooleanSeqHolder;
import com.sas.iom.SASIOMDefs.DateTimeHolder;
import com.sas.iom.SASIOMDefs.GenericError;
import com.sas.iom.SASIOMDefs.LongSeqHolder;
import com.sas.iom.SASIOMDefs.StringSeqHolder;
import com.sas.rio.MVAConnection;
import com.sas.rio.MVAResultSet;
import com.sas.rio.MVAStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

public class DataConnection
{
	/**
	 * The one connection every statement here is created from; no method of this class closes it.
	 */
	private MVAConnection m_MVAConnection;
	
	private IWorkspace m_Workspace;
	private IDataService m_DataService;
	
	public DataConnection(IWorkspace ws, Properties props) throws SQLException
	{
		m_Workspace = ws;
		
		m_DataService = ws.DataService();
		
		m_MVAConnection = new MVAConnection(m_DataService, props);
	}
	
	public MVAResultSet executeQuery(String sqlQuery) throws SQLException
	{
		// -1 is non-positive, so no row limit is set.
		return executeQuery(sqlQuery, -1);
	}
	
	/**
	 * A non-positive maxRows leaves the statement's row limit unset. After any first failure the
	 * query runs once more with FMTERR set to NOFMTERR. The first exception is discarded, and only
	 * the retry's exception reaches the caller, after the statement is closed.
	 */
	public MVAResultSet executeQuery(String sqlQuery, int maxRows) throws SQLException
	{
		MVAStatement statement =
			(MVAStatement)m_MVAConnection.createStatement(
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		
		// For example maxRows 0 or -1 skips setMaxRows, while 100 caps the result at 100 rows.
		if(maxRows > 0)
		{
			statement.setMaxRows(maxRows);
		}
		
		MVAResultSet retval = null;
		try
		{
			retval = (MVAResultSet)statement.executeQuery(sqlQuery);
		}
		catch(Exception ex)
		{
			// The option service is fetched only after a failure, so a successful first query
			// makes no extra server calls.
			IOptionService optsvc =
				m_Workspace.Utilities().OptionService();
			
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
				// Save the current FMTERR value for restoring; if the read throws, oldValues[0]
				// stays null.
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
				// A failure to switch the option is ignored and the retry still runs.
				optsvc.SetOptions(optNames, newOptValue, errIndices,
					setErrCodes, errMsgs);
			}
			catch(GenericError e) {}
			
			try
			{
				retval = (MVAResultSet)statement.executeQuery(sqlQuery);
			}
			catch(SQLException e)
			{
				// On success the statement stays open because closing a JDBC statement also closes
				// its result set; only this failure path closes it.
				statement.close();
				throw e;
			}
			finally
			{
				// Runs whether the retry succeeded or threw; the old value is restored only when
				// the earlier read produced one.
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
		
		return retval;
	}
	
	public int executeUpdate(String sqlUpdate) throws SQLException
	{
		// An update leaves no result set to keep alive, so the statement is closed in finally
		// whether or not the update throws.
		MVAStatement statement =
			(MVAStatement)m_MVAConnection.createStatement();
		
		try
		{
			return statement.executeUpdate(sqlUpdate);
		}
		finally
		{
			statement.close();
		}
	}
	
	public DatasetMetadata getDatasetMetadata(ILibref libref, String dsname,
		String password) throws InvalidPassword, GenericError,
		NoMember
	{
		int flags = 3;
		
		String options = "";
		
		// With no password an empty array is sent; otherwise three slots carry the password first
		// and empty strings after it.
		String[] passwords = new String[0];
		if(password != null)
		{
			passwords = new String[3];
			passwords[0] = password;
			passwords[1] = "";
			passwords[2] = "";
		}
		
		StringHolder outLabel = new StringHolder();
		StringHolder outDSType = new StringHolder();
		DateTimeHolder outCreated = new DateTimeHolder();
		DateTimeHolder outModified = new DateTimeHolder();
		IntHolder outRecLength = new IntHolder();
		StringHolder outCompRoutine = new StringHolder();
		IntHolder outBookmarkLen = new IntHolder();
		IntHolder outLogRecCount = new IntHolder();
		IntHolder outPhysRecCount = new IntHolder();
		IntHolder outAttrs = new IntHolder();
		
		IDataSet ids = null;
		DatasetMetadata retval = null;
		try
		{
			ids = libref.OpenDataSet(flags, dsname, options, passwords,
				outLabel, outDSType, outCreated, outModified, outRecLength,
				outCompRoutine, outBookmarkLen, outLogRecCount,
				outPhysRecCount, outAttrs);
			
			// DatasetMetadata reads column definitions from ids in its constructor, so it must be
			// built before the finally block closes the dataset; the timestamp holders' values go
			// to Date(long), which reads them as milliseconds since the epoch.
			retval =
				new DatasetMetadata(m_Workspace,
					ids, outLabel.value, outDSType.value,
					new Date(outCreated.value), new Date(outModified.value),
					outLogRecCount.value);
		}
		finally
		{
			// ids is still null if OpenDataSet threw; a close failure is only printed, so it
			// cannot replace the result or an exception already propagating.
			if(ids != null)
			{
				try
				{
					ids.Close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		
		return retval;
	}
}
