@echo off
rem Configures the BelroRel Kofax service: config.bat [install folder] [skipconnection]
cd /d "INSTALL_PATH"
start "BelroRel Kofax Configuration" cmd /c java -cp "conf;lib\*" com.belrorel.kofax.Config %*
