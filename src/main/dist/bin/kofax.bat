@echo off
rem Starts, stops or restarts the BelroRel Kofax service: kofax.bat start|stop|restart
cd /d "INSTALL_PATH"
if "%1"=="stop" (
	java -cp "conf;lib\*" com.belrorel.kofax.Kofax stop
) else (
	start "BelroRel Kofax" /b javaw -cp "conf;lib\*" com.belrorel.kofax.Kofax %1
)
