package oracle.wsm.cli.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.QName;

import oracle.wsm.cli.CommandLineClient;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.util.Formatter;
import oracle.wsm.cli.util.IMapping;
import oracle.wsm.cli.util.MappingFactory;
import oracle.wsm.common.logging.CallLogger;
import oracle.wsm.common.util.AppServerUtil;
import oracle.wsm.common.util.ArchiveUtil;
import oracle.wsm.common.util.ZipUtil;
import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.parser.impl.DeSerializerUtil;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.policymanager.bean.util.DocumentManagerUtil;
import oracle.wsm.resmgmt.ResourceMarshaller;
import oracle.wsm.resmgmt.ResourceModel;
import oracle.wsm.search.SearchConstants;
import oracle.wsm.search.SearchCriterion;
import oracle.wsm.search.SearchExpression;
import oracle.wsm.search.SearchFactory;
import oracle.wsm.snapshot.SnapshotBuilderFactory;
import oracle.wsm.snapshot.builder.SnapshotBuilder;
import oracle.wsm.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Archive Client - import/export/template documents between archive and repository.
 * 
 */

public class ArchiveClient extends CommandLineClient
{
  /** Buffer size used when copying the temporary archive to the target archive */
  private static final int BUFFER_SIZE                    = 16384;
  private static final String CLASSNAME               = ArchiveClient.class.getName();
  private static final Logger CALLLOGGER              = CallLogger.getLogger(CLASSNAME);
  private static final String TERMCHAR                = System.getProperty("line.separator");
  private static final String HEADER                  = Formatter.formatMessage("OVERIDE_MAP_FILE_HEADER");
  private static final Logger LOGGER              = Logger.getLogger(CLASSNAME);
  /**
   * Each header is bracketed on its own line. Headers after the first start with an extra line
   * separator to leave a blank line between sections.
   */
  private static final String POLICY_HEADER           = TERMCHAR + "[" + Formatter.formatMessage("OVERRIDE_POLICY_HEADER") + "]"  + TERMCHAR;
  private static final String POLICYSET_HEADER        = TERMCHAR + TERMCHAR + "[" + Formatter.formatMessage("OVERRIDE_POLICYSET_HEADER") + "]"  + TERMCHAR;
  private static final String RESOURCE_HEADER         = TERMCHAR + TERMCHAR + "[" + Formatter.formatMessage("OVERRIDE_RESOURCE_HEADER") + "]" +  TERMCHAR;
  private static final String CONFIGURATION_HEADER    = TERMCHAR + TERMCHAR + "[" + Formatter.formatMessage("OVERRIDE_CONFIGURATION_HEADER") + "]" +  TERMCHAR;
  /**
   * The same separator is used to URL-encode document names, build document paths and split
   * resource patterns.
   */
  private static final String PATTERN_SEPARATOR       = "/";
  private static final String ERROR_PREFIX            = "#Error#";
  
  /**
   * Call Logger
   */
  private final CallLogger _callLogger            = new CallLogger(CALLLOGGER);
 
  /**
   * Initializes the client for policy / policyset import / export / template
   * 
   * @param manager
   *          The IDocumentManager for this client
   */
  public ArchiveClient(IDocumentManager manager)
  {
    super(manager);
  }
  
  /**
   * Returns the List of messages for the operation relevant to this client.
   * 
   * @param archiveFile
   *          - the archive to export to
   * @param documents
   *        - search documents list in POSIX pattern this may list one or
   *         more documents or one or more directories.
   *         The search criteria may be partial names that will match multi-documents.
   *            Special Case a null pattern will retrieve all docuemnts  
   * @param expandReferences
   *          Whether to expand the references
   * @return The List of messages for the operation relevant to this client
   * @throws CommandLineException
   * 
   * @deprecated use {@link ArchiveClient#exportDocuments(File, SearchExpression, boolean)} 
   * instead
   */  
  @Deprecated
  public List<String> exportDocuments(File archiveFile, String[] documents, 
                                      boolean expandReferences) throws CommandLineException
  {
    final SearchExpression expression = getExportExpression(
      documents, SearchConstants.DocumentGroupType.REPOSITORY, null);
    
    return exportDocuments(archiveFile, expression, expandReferences);
  }
      
  /**
   * Returns the List of messages for the operation relevant to this client.
   * 
   * @param archiveFile
   *          - the archive to export to
   * @param expression
   *          - search expression
   * @param expandReferences
   *          Whether to expand the references
   * @return The List of messages for the operation relevant to this client
   * @throws CommandLineException
   */
  public List<String> exportDocuments(File archiveFile, 
                                      SearchExpression expression, 
                                      boolean expandReferences)
    throws CommandLineException
  {
    LOGGER.entering(CLASSNAME, "exportDocuments", new Object[] { archiveFile, 
                                                                 expression, 
                                                                 Boolean.valueOf(expandReferences)});

    ZipOutputStream out = null;
    File outFile = null;
    Map<String, String> documentMap = new HashMap<String, String>();
    try
    {
      // Documents go into a temporary zip first, because the target archive is still read by
      // copyOrigArchive below and is only overwritten at the end.
      outFile = File.createTempFile("owsm", ".zip");
      out = new ZipOutputStream(new FileOutputStream(outFile));
      // Write the META-INF/ directory entry
      out.putNextEntry(new ZipEntry(ZipUtil.META_INF_PATH));
      out.closeEntry();
    }
    catch (IOException e)
    {
      // delete the temporary file, if necessary
      if (outFile != null && outFile.exists())
        outFile.delete();
      // unable to create temporary zip file
      throw new CommandLineException("WSM-15030", e, this, new Object[] {e});
    }
    
    final Map<String, String> flags = new HashMap<String, String>();
    try
    {
      // With a null expression nothing is retrieved, so documentMap stays empty and the archive is
      // rewritten without any documents.
      if (null != expression)
      {
        flags.put("expand-references", Boolean.toString(expandReferences));
        flags.put("exclude-read-only", Boolean.TRUE.toString());
        flags.put("exclude-scope", Boolean.TRUE.toString());
        flags.put("scope-control", "current");

        try 
        {
          _callLogger.start();
          documentMap = getManager().retrieveDocuments(expression.getString(), flags);        
        } 
        finally
        {
          // If retrieval throws, the empty map created above is what gets logged.
          _callLogger.finish(documentMap, getManager(), "retrieveDocuments", 
                             new Object[] {expression.getString(), flags});
        }
      }
    }
    catch (Throwable e)
    {
      try
      {
        out.close();
      }
      catch (IOException io)
      {
        writeMessage("WSM-15031", io);
      }
      outFile.delete();
      throw new CommandLineException("WSM-15027", e, this, new Object[] {expression.getString()});
    }

    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.log(Level.FINE, "Documents names retrieved : " + documentMap.keySet());

    List<String> docNames = new ArrayList<String>(documentMap.keySet());
    // Names are sorted so entries are written in a stable order. The same list is handed to
    // copyOrigArchive.
    Collections.sort(docNames);

    int notFound = 0;
    try
    {
      Charset utf8 = Charset.forName("utf-8");                  
      String slash = URLEncoder.encode(PATTERN_SEPARATOR, "utf-8");
      for (String docname : docNames)
      {
        // Names carrying ERROR_PREFIX are skipped and are not counted in notFound.
        if (!docname.startsWith(ERROR_PREFIX)) 
        {
          String document = documentMap.get(docname);
          // A null or empty document counts as not found. It is reported and no entry is written
          // for it.
          if (document == null || document.isEmpty())
          {
            notFound++;
            writeMessage("DOCUEMENT_NOT_FOUND", docname);
          }
          else
          {
            if (LOGGER.isLoggable(Level.FINE))
              LOGGER.log(Level.FINE, "Adding document: " + docname);
            // URLEncoder turns "/" into "%2F" (held in slash), so replacing it with File.separator
            // puts the path separators back while other characters stay encoded. For example, "/a
            // b/c" becomes "%2Fa+b%2Fc", then "/a+b/c" on a platform that uses "/".
            String utfname = URLEncoder.encode(docname, "utf-8");
            String name = utfname.replace(slash, File.separator);
            // The encoded name keeps its leading separator, so "/x/y" yields the entry
            // "META-INF/x/y". Where File.separator is a backslash the entry starts with
            // "META-INF\", which is why importArchive accepts both prefixes.
            ZipEntry entry = new ZipEntry("META-INF" + name);
            writeMessage("ADDING_DOCUMENT", name);
            
            // The array behind the encoded buffer can be longer than the bytes actually encoded,
            // and its unused tail is zero-filled. Decoding and trimming drops those NUL characters
            // along with any leading or trailing whitespace, and re-encoding gives an array whose
            // length is exactly the document's byte count. Without this round trip, the entry size
            // and the written data would include the padding.
            byte[] content = utf8.encode(document).array();
            document = new String(content, utf8).trim();
            content = document.getBytes(utf8);        
            entry.setSize(content.length);
            out.putNextEntry(entry);
            out.write(content);
            out.closeEntry();
          }
        }
      }
    }
    catch (IOException e)
    {
      try
      {
        out.close();
      }
      catch (IOException io)
      {
        writeMessage("WSM-15031", io);
      }
      // error writing documents into archive file
      outFile.delete();
      throw new CommandLineException("WSM-15032", e, this, new Object[] {e});
    }

    try
    {
      // Only an existing archive is merged. Its entries outside META-INF are carried into the
      // temporary zip, and the original is then deleted and rewritten from that zip.
      if (archiveFile.exists())
      {
        // Copy other entries, i.e. other than META-INF/** from original archive
        ZipUtil.copyOrigArchive(archiveFile, out, docNames);

        // Delete original archive file, which will have been
        // copied, except the META-INF documents
        archiveFile.delete();
      }
    }
    catch (IOException io)
    {
      // failed to copy original archive; the temporary zip is closed and deleted
      try
      {
        out.close();
      }
      catch (IOException e)
      {
        writeMessage("WSM-15031", e);
      }
      outFile.delete();
      throw new CommandLineException("WSM-15033", io, this, new Object[] { archiveFile });
    }
    finally
    {
      try
      {
        // The stream must be closed before the temporary file is copied. Closing writes the zip's
        // central directory, and without it the copy is not a readable archive.
        out.close();
      }
      catch (IOException io)
      {
        writeMessage("WSM-15031", io);
      }
    }

    FileInputStream outIn = null;
    FileOutputStream archiveOut = null;
    try
    {
      outIn = new FileInputStream(outFile);
      archiveOut = new FileOutputStream(archiveFile);

      ZipUtil.fastCopy(outIn, archiveOut, ByteBuffer.allocateDirect(BUFFER_SIZE));
      // The temporary file is deleted only after a successful copy.
      outFile.delete();
    }
    catch (IOException e)
    {
      throw new CommandLineException("WSM-15034", this, new Object[] {e, outFile, archiveFile});
    }
    finally
    {
      try
      {
        if (outIn != null)
          outIn.close();
      }
      catch (IOException e)
      {
        // nothing
      }
      try
      {
        if (archiveOut != null)
          archiveOut.close();
      }
      catch (IOException e)
      {
        // nothing
      }

    }
    if (expression != null && notFound != 0)
    {
      // Exported count is the retrieved total minus the misses. For example, 5 names with 2 empty
      // documents reports 3 exported and 2 not found.
      writeMessage("FINISHED_EXPORT_OF_FEW_DOCUMENTS", 
                   Integer.valueOf(documentMap.size() - notFound), Integer.valueOf(notFound));
    }
    else
    {
      if (documentMap != null && !documentMap.isEmpty())
        writeMessage("FINISHED_EXPORT_DOCUMENTS", Integer.valueOf(documentMap.size()));
      else
        writeMessage("NO_CUSTOMIZED_DOCUMENTS_AVAILABLE_FOR_EXPORT");
    }

    LOGGER.exiting(CLASSNAME, "exportDocuments", this);
    return flushMessages();
  }

  /**
   * Generate a Map file from the specified archive, thus providing a template
   * displaying which customizations currently exist within the archive.
   * 
   * @param archiveFile
   *          A File pointing to the archive
   * @param mapFile
   *          A File pointing to the map file to generate
   * @return The List of messages for the operation relevant to this client
   * @throws CommandLineException
   */
  public List<String> generateMapFile(File archiveFile, File mapFile) throws CommandLineException
  {
    LOGGER.entering(CLASSNAME, "generateMapFile", new Object[] { archiveFile, mapFile });

    if (mapFile.isDirectory())
      throw new CommandLineException("WSM-15029", this, new Object[] { mapFile });

    // check if we can write to the directory
    File parentFile = mapFile.getAbsoluteFile().getParentFile();

    // The map file's directory must already exist and be writable; otherwise WSM-15028 is thrown.
    if (parentFile.isDirectory() && parentFile.canWrite())
    {
      FileOutputStream mapStream = null;
      ZipFile zipfile = null;
      try
      {
        // Each section is buffered separately so the map file groups entries by kind, whatever the
        // order of the archive entries. The buffers are written as policy, policy set, resource,
        // then configuration.
        ByteArrayOutputStream polArrayStream = new ByteArrayOutputStream();
        PrintStream polStream = new PrintStream(polArrayStream);
        ByteArrayOutputStream psArrayStream = new ByteArrayOutputStream();
        PrintStream psStream = new PrintStream(psArrayStream);
        ByteArrayOutputStream rsArrayStream = new ByteArrayOutputStream();
        PrintStream rsStream = new PrintStream(rsArrayStream);
        ByteArrayOutputStream confArrayStream = new ByteArrayOutputStream();
        PrintStream confStream = new PrintStream(confArrayStream);
        
        polStream.println(HEADER);
        polStream.println(POLICY_HEADER);        
        psStream.println(POLICYSET_HEADER);
        rsStream.println(RESOURCE_HEADER);
        confStream.println(CONFIGURATION_HEADER);
        
        Map<String, String> mappingBackup = new HashMap<String, String>();
        zipfile = new ZipFile(archiveFile);
        Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>)zipfile.entries();      
        while (entries.hasMoreElements())
        {
          ZipEntry entry = entries.nextElement();
          if (!entry.isDirectory() && entry.getName().startsWith(ZipUtil.META_INF_PATH))
          {
            if (LOGGER.isLoggable(Level.FINE))
              LOGGER.log(Level.FINE, "Processing: " + entry.getName());

            String document = ZipUtil.getZipEntryData(zipfile, entry);                                                
            Document domDocument = XMLUtils.strToDocument(document);
            // Entries that are not parsable XML are skipped silently here, whereas importArchive
            // reports them.
            if (null == domDocument)
            {
              continue;
            }
            else
            {
              Element domElement = domDocument.getDocumentElement();
              QName nodeName = DeSerializerUtil.getQName(domElement);
              if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.log(Level.FINEST, "nodeName : "+ nodeName);
              IMapping generator = MappingFactory.createMappingDocument(domDocument, getModelMap(), 
                                                                        getMessages());
              if (null == generator)
                continue;
              
              try
              {
                Map<String, String> documentMapping = generator.generateMapping();
                
                for (Map.Entry<String, String> mapEntry : documentMapping.entrySet())
                {
                  String mappingKey = mapEntry.getKey();
                  String mappingValue = mapEntry.getValue();
               
                  // Keys are deduplicated across every document and every section. The first value
                  // seen for a key wins, and later duplicates are dropped even if they would go to
                  // a different section.
                  if (!mappingBackup.containsKey(mappingKey))
                  {
                    // The section is chosen by the document's root element. Anything that is not a
                    // policy, a policy set or a properties document lands in the resource section.
                    if (nodeName.equals(PolicyConstants.QNames.WSP_PolicyQName))
                    {
                      polStream.println(mappingKey + "="+ mappingValue);
                      polStream.println();
                    }
                    else if (nodeName.equals(PolicyConstants.QNames.SCA_POLICY_SET_QNAME))
                    {
                      psStream.println(mappingKey + "=" + mappingValue);
                      psStream.println();
                    }
                    else if (nodeName.equals(ResourceMarshaller.SchemaConstants.ORARES_PROPERTIES_QNAME))
                    {
                      confStream.println(mappingKey + "=" + mappingValue);
                      confStream.println();
                    }
                    else
                    {
                      rsStream.println(mappingKey + "=" + mappingValue);
                      rsStream.println();
                    }
                    mappingBackup.put(mappingKey, mappingValue);
                  }
                 }
               }
              catch (Exception e)
              {
                // A mapping failure in any single document aborts the whole map file.
                throw new CommandLineException("WSM-15059", this , new Object[]{e, entry.getName()});
              }
            }
          }
        }
        polStream.flush();    
        psStream.flush();
        rsStream.flush();
        confStream.flush();
        
        // The map file is opened only after every entry has been processed. A failure during
        // mapping therefore leaves any existing map file untouched.
        mapStream = new FileOutputStream(mapFile);
        polArrayStream.writeTo(mapStream);
        psArrayStream.writeTo(mapStream);
        rsArrayStream.writeTo(mapStream);
        confArrayStream.writeTo(mapStream);
      }
      catch (IOException e)
      {
        throw new CommandLineException("WSM-15038", e, this, new Object[] {e});
      }
      finally
      {
        if (mapStream != null)
        {
          try
          {
            mapStream.flush();
            mapStream.close();
          }
          catch (IOException e)
          {
            writeMessage(e);
          }
        }
        if (zipfile != null)
        {
          try
          {
            zipfile.close();
          }
          catch (IOException e)
          {
            writeMessage(e);
          }
        }
      }
      
      writeMessage("FINISHED_GENERATING_MAPFILE", mapFile);
    }
    else
    {
      throw new CommandLineException("WSM-15028", this, new Object[] { mapFile.getParentFile() });
    }

    LOGGER.exiting(CLASSNAME, "generateMapFile", this);
    return flushMessages();
  }

  /**
   * Imports the Archive to the Repository.  Uses the map file if provided.
   * 
   * @param archiveFile
   *          The archive file to import
   * @param mapFileName
   *          The name of the map file to use.  If specified, this file must 
   *          exist or an error will be thrown.
   * 
   * @return -
   *         The List of messages for the operation relevant to this client
   * @throws CommandLineException
   * 
   * @deprecated use {@link ArchiveClient#importArchive(File, File, ResourcePattern)} instead
   */
  @Deprecated
  public List<String> importArchive(File archiveFile, File mapFileName) throws CommandLineException
  {
    return importArchive(archiveFile, mapFileName, null);
  }
  
  /**
   * Imports the Archive to the Repository.  Uses the map file if provided.
   * 
   * @param archiveFile
   *          The archive file to import
   * @param mapFileName
   *          The name of the map file to use.  If specified, this file must 
   *          exist or an error will be thrown.
   * @param domainPattern
   *           The domain pattern
   *           
   * @return -
   *         The List of messages for the operation relevant to this client
   * @throws CommandLineException
   */
  public List<String> importArchive(File archiveFile, File mapFileName, 
                                    ResourcePattern domainPattern)
  throws CommandLineException
  {
    LOGGER.entering(CLASSNAME, "importArchive", new Object[] {archiveFile, 
                                                               mapFileName, 
                                                               domainPattern});

    // A named map file that does not exist ends the import with a message, not an exception, and
    // nothing is imported.
    if (mapFileName != null && !mapFileName.exists())
    {
      writeMessage("WSM-15039", mapFileName);
      return flushMessages();
    }
    
    List<String> documentList = new ArrayList<String>();
    List<String> invalidDocumentNameList = new ArrayList<String>();
    
    try (ZipFile zipfile = new ZipFile(archiveFile))
    {
      Map<String, String> overrideMap = ArchiveUtil.getOverrideMap(mapFileName);
 
      Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>)zipfile.entries();
      while (entries.hasMoreElements())
      {
        ZipEntry entry = entries.nextElement();
        // Both prefixes are accepted because exportDocuments builds entry names with
        // File.separator, so archives exported under Windows use a backslash.
        if ( !entry.isDirectory() && 
             (entry.getName().startsWith("META-INF/") || entry.getName().startsWith("META-INF\\")) )
        {
          String document = ZipUtil.getZipEntryData(zipfile, entry);
          Document domDocument = XMLUtils.strToDocument(document);
          if (null == domDocument)
        {
          // Unparsable entries are reported but do not stop the import of the others.
          writeMessage("UNPARSABLE_DOCUMENT_FOR_REPOSITORY", entry.getName());
        }
          
          // without override map and domain pattern the document is imported unchanged
          else if ( null == overrideMap && null == domainPattern )
        {
          addToImportList(documentList, entry, document);
        }
        else
        {
          IMapping documentMapping = 
            MappingFactory.createMappingDocument(domDocument, getModelMap(), getMessages());
          if (null != documentMapping)
        {
          // Apply overridemap
          try
          {
                      String modifiedDoc = documentMapping.overrideMapping(overrideMap, 
                                                                           domainPattern);
            addToImportList(documentList, entry, modifiedDoc);
          } catch (Exception e)
          {
            // Failures are collected rather than thrown, so every invalid document name can be
            // reported before the import is refused.
            invalidDocumentNameList.add(entry.getName());
          }
        }
        else
        {
              // no mapping available for this document, import it unchanged
          addToImportList(documentList, entry, document);
        }
      }
    }
      }

    if (!invalidDocumentNameList.isEmpty())
    {
        for (String invalidDocumentName : invalidDocumentNameList)
      {
        writeMessage("INVALID_DOCUMENT_FOR_REPOSITORY", invalidDocumentName);
        }
      // Any invalid document aborts the import before writeDocuments runs, so nothing from the
      // archive is written.
      throw new CommandLineException("WSM-15041", this, new Object[] { invalidDocumentNameList.size() });
      }
   }
    catch (IOException e)
    {
      throw new CommandLineException("WSM-15036", e, this, new Object[] { e });
    }

    if (!documentList.isEmpty())
    {
      try
      {
        try 
        {
          _callLogger.start();
          // All collected documents go to the repository in one call, in "WRITE_ALWAYS" mode.
          getManager().writeDocuments(null, documentList, "WRITE_ALWAYS");
          //Check if Snapshot mode enable and J2ee then refresh repository snapshot after import document
          if (DocumentManagerUtil.isSnapshotModeEnabled() && AppServerUtil.isJ2EE()) 
          {
           // The snapshot is refreshed only when snapshot mode is on and running under J2EE.
           refreshRepositorySnapshot(documentList);     
          }
        } 
        finally
        {
          _callLogger.finish(getManager(), "writeDocuments", 
                             new Object[] {null, documentList, "WRITE_ALWAYS"});
        }  

        writeMessage("FINISHED_IMPORT_DOCUMENTS", Integer.valueOf(documentList.size()));
      }
      catch (Throwable e)
      {
        throw new CommandLineException("WSM-15037", e, this, new Object[] {e});
      }
    }
    else
      writeMessage("WSM-15102", this);

    LOGGER.exiting(CLASSNAME, "importArchive", this);
    return flushMessages();
  }
  /**
   * Refresh failures are swallowed and logged only at FINEST, so the import is still reported as
   * finished.
   */
  private  void refreshRepositorySnapshot(final List<String> documents){
   try {             
          SnapshotBuilder  snapshotBuilder = SnapshotBuilderFactory.createSnapshotBuilder(Collections.<String,String>emptyMap());
             snapshotBuilder.getSnapshotAccessor().refresh(documents);
      } catch (Exception ex) {
         if (LOGGER.isLoggable(Level.FINEST)) 
             LOGGER.log(Level.FINEST, "Encountered Exception, during snapshot repository refresh.", ex);
      }
  }
  
  
  /**
   * Add a document to the import list
   * @param documentList - documents to be imported
   * @param entry - The ZipEntry in question
   * @param document - The mapped document
   */
  private void addToImportList(List<String> documentList, ZipEntry entry, String document)
  {
    // Only the document text is queued. The entry is used just for log and progress messages.
    documentList.add(document);
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.log(Level.FINE, "Extracting: " + entry.getName());
    writeMessage("EXTRACTING_DOCUMENT", entry.getName());    
  }
  
   /**
   * Build the expression used to export/template the documents.
   * 
   * @param documents
   *          List of documents in POSIX pattern to be exported.  A null parameter indicates all documents.
   * @param groupType
   *          The type of documents to export (repository or metadata)
   * @param domainPattern
   *          The domain pattern
   *
   * @return SearchExpression
   *             A search expression based on the provided documents        
   * @throws CommandLineException
   */
  public SearchExpression getExportExpression(String[] documents, 
                                              SearchConstants.DocumentGroupType groupType,
                                              ResourcePattern domainPattern)
  throws CommandLineException
  {
    LOGGER.entering(CLASSNAME, "getExportExpression", new Object[] {documents,
                                                                      groupType,
                                                                      domainPattern});
    SearchExpression expression = new SearchExpression();
    
    try
    {        
      if (groupType == SearchConstants.DocumentGroupType.REPOSITORY) 
      {
        // A null list exports all shared documents. An empty array leaves the expression empty, so
        // nothing is exported.
        if (null == documents)
        {
          // export all shared documents
          final SearchExpression mdsShared = SearchFactory.getSharedDocumentCriterion();
          expression.addAll(mdsShared);
        }
        else if (documents.length != 0)
        {
          // Add each document to the search expression
          for (String document : documents)
          {
            SearchCriterion criterion = 
              new SearchCriterion(SearchExpression.fromString(document));
                    
            // Resource criteria become an application metadata search, and configuration criteria
            // become a domain configuration search. All other criteria are added unchanged.
            if (SearchConstants.DOCUMENT_TYPE_RESOURCE.equals(criterion.getDocumentType()))
            {
              Map<String, String> terms = new HashMap<String, String>();
              terms.put(ResourcePattern.Term.SUBJECT_TYPE.toString(), 
                        ResourcePattern.SubjectType.APPLICATION.toString());
              ResourcePattern identifier = 
                buildResourcePattern(terms, getDocumentPath(criterion));

              ResourceModel model = retrieveModel("Application");  
              final SearchExpression mdsMetadata = 
                SearchFactory.getMetadataSearchCriterion(model, identifier);
              expression.addAll(mdsMetadata);
            }
            else if (SearchConstants.DOCUMENT_TYPE_CONFIGURATION.equals(criterion.getDocumentType()))
            {
              Map<String, String> terms = new HashMap<String, String>();
              terms.put(ResourcePattern.Term.SUBJECT_TYPE.toString(), 
                        ResourcePattern.SubjectType.DOMAIN.toString());
              ResourcePattern identifier = 
                buildResourcePattern(terms, getDocumentPath(criterion));
              final SearchExpression mdsMetadata = 
                SearchFactory.getConfigurationSearchCriterion(identifier);
              expression.addAll(mdsMetadata);
            }
            else
            {
              expression.add(criterion);
            }
          }
        }
      }
      else if (groupType == SearchConstants.DocumentGroupType.METADATA)
      {
        ResourceModel model = retrieveModel("Application");  
        // For metadata, null and empty both mean every application matching domainPattern.
        if (null == documents || documents.length == 0)
        {
          // export the metadata of all applications matching the domain pattern
          ResourcePattern identifier = new ResourcePattern(domainPattern, 
                                                           ResourcePattern.SubjectType.APPLICATION, 
                                                           false);
          final SearchExpression mdsMetadata = SearchFactory.getMetadataSearchCriterion(model, identifier);
          expression.addAll(mdsMetadata);
        }
        else
        {
          // Add each document to the search expression
          Map<String, String> terms = new HashMap<String, String>();
          for (String appExpression : documents)
          {
            terms.put(ResourcePattern.Term.SUBJECT_TYPE.toString(), 
                      ResourcePattern.SubjectType.APPLICATION.toString());
            ResourcePattern identifier = buildResourcePattern(terms, appExpression);
            final SearchExpression mdsMetadata = 
              SearchFactory.getMetadataSearchCriterion(model, identifier);
            expression.addAll(mdsMetadata);
            // The terms map is reused across iterations and cleared so one application's terms
            // never carry over to the next.
            terms.clear();
          }
        }        
      }
    }
    catch (ParseException e)
    {
      throw new CommandLineException("WSM-15035", e, this, new Object[] {e});
    }
    finally 
    {
      // Exit is logged even when a ParseException is being turned into WSM-15035. Any group type
      // other than REPOSITORY or METADATA returns an empty expression.
      LOGGER.exiting(CLASSNAME, "getExportExpression", expression);
    }
    
    return expression;
  }
 
  /**
   * Convert the search criterion into posix pattern.
   * @param criterion SearchCriterion
   * @return String document path
   */
  protected String getDocumentPath(SearchCriterion criterion) {
     StringBuilder exprBuilder = new StringBuilder();    
           
     String documentPath = criterion.getDocumentPath();
     
     String documentName = criterion.getDocumentName();
     
     // When neither path nor name is set, the document URI is used, prefixed with the separator.
     if (null == documentPath && null == documentName) {
         exprBuilder.append(PATTERN_SEPARATOR);
         exprBuilder.append(criterion.getDocumentURI());
     } else {
        exprBuilder.append(PATTERN_SEPARATOR);
        exprBuilder.append(documentPath);
        exprBuilder.append(PATTERN_SEPARATOR);
        exprBuilder.append(documentName);
     }     
     return exprBuilder.toString();

  }
  
  /**
   * Build the resource pattern and put the respective values in given terms.
   * @param terms
   * @param pattern
   * @return pattern
   * @throws CommandLineException
   */
  protected ResourcePattern buildResourcePattern(final Map<String, String> terms, 
                                                 final String pattern)
    throws CommandLineException 
  {
    // A leading "/" makes element 0 empty, so segments map by position: 1 is the platform, 2 the
    // domain, 3 the application, and later segments are ignored. For example, "/p/d/a" gives
    // platform p, domain d and application a. Without a leading "/", the first segment is dropped.
    // Missing segments simply leave their term unset.
    String[] pathArray = pattern.split(PATTERN_SEPARATOR);    
    for (int index = 0; index < pathArray.length; index++) 
    {
      switch (index) 
      {
        case 1:
          terms.put(ResourcePattern.Term.PLATFORM.toString(), pathArray[index]);
          break;
        case 2:
          terms.put(ResourcePattern.Term.DOMAIN.toString(), pathArray[index]);
          break;
        case 3:
          terms.put(ResourcePattern.Term.APPLICATION.toString(), pathArray[index]);
          break;
      }  
    }                  
    // The caller's terms map is filled in place and passed to the pattern.
    return new ResourcePattern(terms);
  }
}
