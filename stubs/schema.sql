-- Stand-in for the company's server: the tables of the database the app downloads
-- (Voyager/data.db). The app adds t_Asset._id and t_CGE.CNE_Comments itself.
CREATE TABLE t_Asset (AssetUID TEXT, ClientID TEXT, SourceID TEXT, ModifiedUserID TEXT,
  SrcDTLT TEXT, SrcDTGMT TEXT, SrcOpenDTLT TEXT, SrcClosedDTLT TEXT, GPSSentence TEXT,
  Latitude TEXT, Longitude TEXT, Photo1 TEXT, SurveyType TEXT, MapGrid TEXT, HouseNumber TEXT,
  Street1 TEXT, Street2 TEXT, AptSuite TEXT, City TEXT, ZIP TEXT, State TEXT, AssetName TEXT,
  AssetIDnumber TEXT, AssetIDNumberCorrectionFlag TEXT, AssetLocationCode TEXT,
  AssetLocationCorrectionFlag TEXT, NewAssetFlag TEXT, NonAssetLocationFlag TEXT, CGEFlag TEXT,
  InspectFlag TEXT, ACFlag TEXT, LeakIndicationFlag TEXT, StatusType TEXT, Comments TEXT,
  SortOrder TEXT, OtherIndicationFlag TEXT, Account_No TEXT, Asset_Status TEXT, Asset_Type TEXT,
  Area TEXT, Read_Seq TEXT, Last_Known_Read TEXT, Last_Known_Read_Date TEXT,
  Avg_Daily_Consumption TEXT);
CREATE TABLE t_CGE (CGEUID TEXT, ClientID TEXT, SourceID TEXT, CreatedUserID TEXT,
  ModifiedUserID TEXT, SrcDTGMT TEXT, SrcDTLT TEXT, SrcOpenDTLT TEXT, SrcClosedDTLT TEXT,
  GPSSentence TEXT, Latitude TEXT, Longitude TEXT, Photo1 TEXT, Photo2 TEXT, Photo3 TEXT,
  AssetUID TEXT, CircumstanceType TEXT, ReasonType TEXT, OtherComments TEXT);
CREATE TABLE t_AssetInspection (AssetInspectionUID TEXT, ClientID TEXT, ModifiedUserID TEXT,
  CreatedUserID TEXT, SourceID TEXT, SrcDTGMT TEXT, SrcOpenDTLT TEXT, SrcClosedDTLT TEXT,
  AssetUID TEXT, GPSSentence TEXT, Latitude TEXT, Longitude TEXT, ReplacementType TEXT,
  MeterBadgeNo TEXT, MeterRead TEXT, MeterRead_BRV_Low TEXT, MeterRead_BRV_High TEXT,
  MeterRead_Count_Check TEXT, MeterRead_BRV_Flag TEXT, ChangeIndexFlag TEXT, SetRead TEXT,
  ERT_No TEXT, CannotCompleteFlag TEXT, MeterBadgeNo_Photo TEXT, AsFound_Photo TEXT,
  MeterRead_Photo TEXT, SetRead_Photo TEXT, ERT_No_Photo TEXT, CannotComplete_Photo TEXT,
  Comments TEXT);
